/*
 * Extends the import callbacks with geometry option keys and with the result side of a session.
 * getMaterials hands back the collected materials. finalizeGeom hands back Node objects, each with
 * an id, name, transform, display geometry, props and children. Each option key is a Prop constant
 * built with a name string and a default value.
 */
package melvotra.cad.in;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.objs.IPointOptimizer;
import melvotra.geometry.objs.PoolOptimizer;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet.Prop;

public interface IGeomImportSession extends IImportSession {
	/**
	 * The default is a factory, so each call yields a new PoolOptimizer rather than one shared
	 * instance.
	 */
	public static final Prop<Supplier<IPointOptimizer>>	POINT_OPTIMIZER							= new Prop<>("GeomImportSession.POINT_OPTIMIZER", () -> new PoolOptimizer());

	/**
	 * The null default assumes no source unit; the destination below defaults to meters.
	 */
	public static final Prop<Unit>						SRC_LENGTH_UNIT							= new Prop<>(IGeomImportSession.class.getSimpleName() + ".SRC_LENGTH_UNIT", null);
	public static final Prop<Unit>						DST_LENGTH_UNIT							= new Prop<>(IGeomImportSession.class.getSimpleName() + ".DST_LENGTH_UNIT", SI.METER);
	public static final Prop<Boolean>					IMPORT_NORMALS							= new Prop<>(IGeomImportSession.class.getSimpleName() + ".IMPORT_NORMALS", true);
	/**
	 * The default crease angle is 30 degrees and is kept together with its unit.
	 */
	public static final Prop<UnitDouble>				CREASE_ANGLE							= new Prop<>(IGeomImportSession.class.getSimpleName() + ".CREASE_ANGLE", new UnitDouble(30.0, NonSI.DEGREE_ANGLE));

	public static final Prop<Boolean>					IMPORT_CREASES							= new Prop<>(IGeomImportSession.class.getSimpleName() + ".IMPORT_CREASES", true);
	public static final Prop<Boolean>					AUTO_CORRECT_NORMALS					= new Prop<>(IGeomImportSession.class.getSimpleName() + ".AUTO_CORRECT_NORMALS", true);

	public static final Prop<Boolean>					REPLACE_IDENTICAL_MATERIALS				= new Prop<>(IGeomImportSession.class.getSimpleName() + ".REPLACE_IDENTICAL_MATERIALS", false);
	/**
	 * Keys built from literal strings use a "GeomImportSession." style prefix, while the others
	 * use "IGeomImportSession.". Look them up through these constants, not through typed strings.
	 */
	public static final Prop<Boolean>					IGNORE_TRANSPARENCY_COLOR				= new Prop<>("GeomImportSession.MOD_TRANSPARENCY_COLOR", false);
	public static final Prop<Boolean>					DIRECTX_NORMALS							= new Prop<>("GeomImportsession.DIRECTX_NORMALS", false);

	/**
	 * The default has an empty channel map, so MaterialPbrConversion.getSrcInfo falls back to its
	 * built-in constant for every channel.
	 */
	public static final Prop<MaterialPbrConversion>		PBR_CONVERSION							= new Prop<>(IGeomImportSession.class.getSimpleName() + ".PBR_CONVERSION", new MaterialPbrConversion(IMatAttrs.Workflow.SPECULAR, Collections.emptyMap(), 0));

	public static final Prop<String>					RENAME_ABANDONED_UV_TO					= new Prop<>("GeomImportSession.RENAME_ABANDONED_UV_TO", "uvset");

	public static final List<Prop<?>>	PROPS	= Arrays.asList(
		POINT_OPTIMIZER,
		SRC_LENGTH_UNIT,
		DST_LENGTH_UNIT,
		AUTO_CORRECT_NORMALS,
		REPLACE_IDENTICAL_MATERIALS,
		CREASE_ANGLE
	);


	public static class Node {
		public Node(long id, String name, ITransform transform, NodeProps props, DisplayGeom dg, Collection<Node> children) {
			this.id			= id;
			this.name		= name;
			this.props		= props;
			this.transform	= transform;
			this.dg			= dg;
			// The fields are final, but children is stored as the passed collection, not a copy.
			this.children	= children;
		}

		public final long				id;
		public final String				name;
		public final NodeProps			props;

		public final ITransform			transform;
		public final DisplayGeom		dg;
		public final Collection<Node>	children;
	}

	public Collection<IMaterial> getMaterials();

	public Collection<Node> finalizeGeom();
}
