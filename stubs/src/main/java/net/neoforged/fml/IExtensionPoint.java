// Stand-in for FML's IExtensionPoint: marker of what a mod hands to the loader.
package net.neoforged.fml;

public interface IExtensionPoint {
}
