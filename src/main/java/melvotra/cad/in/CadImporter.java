package melvotra.cad.in;

import melvotra.Intl;

/**
 * The import of CAD files (DWG, FBX, glTF, IFC). The importers themselves are native and not part of this
 * program; here are the names they share with the option pages.
 */
public class CadImporter {
	/** The software that exported an imported file; it decides the presets of the import options. */
	public enum Exporter {
		UNKNOWN(Intl.intl("Other"), Intl.intl("Any other software.")),
		SIMLAB(Intl.intl("SimLab"), Intl.intl("SimLab Composer or one of its exporter plugins.")),
		UNREAL_ENGINE(Intl.intl("Unreal Engine"), Intl.intl("Unreal Engine, which packs the PBR values into the specular texture and writes DirectX normal maps."));

		public final String	name;
		public final String	desc;

		private Exporter(String name, String desc) {
			this.name	= name;
			this.desc	= desc;
		}
	}
}
