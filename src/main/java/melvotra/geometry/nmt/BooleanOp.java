package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.Pair;

/**
 * NMT Boolean Functions.
 *
 */
public class BooleanOp {
	/**
	 * Bit flags from categorizeIsectFace. POS keeps the face in the difference result, and NEG
	 * adds it to the intersection region.
	 */
	private static final int INCLUDE_POS = 0x1;
	private static final int INCLUDE_NEG = 0x2;

	/**
	 * Subtract model B from model A. Note that given models are not changed.
	 *
	 * @param modelA
	 *            model to be subtracted from
	 * @param model1Solid
	 *            indicates whether model 1 is a solid
	 * @param modelB
	 *            model to subtract
	 * @param model2Solid
	 *            indicates whether model 2 is a solid
	 * @return new {@link Model} with B subtracted from A
	 */
	public static Model subtract(Model modelA, boolean model1Solid, Model modelB, boolean model2Solid) {
		return intersect(modelA, model1Solid, modelB, model2Solid, false).v1;
	}

	/**
	 * Subtract model B from model A and return new model representing the intersection region
	 * between the input models. Note that given models are not changed.
	 *
	 * @param modelA
	 *            model to be subtracted from
	 * @param model1Solid
	 *            indicates whether model 1 is a solid
	 * @param modelB
	 *            model to subtract
	 * @param model2Solid
	 *            indicates whether model 2 is a solid
	 * @return {@link Pair} of {@link Model}s with first being B subtracted from A and second being
	 *         the intersection region (which will be of dimension 2 if A and B overlap in a single
	 *         face)
	 */
	public static Pair<Model, Model> subtractAndIntersect(Model modelA, boolean model1Solid, Model modelB,
			boolean model2Solid) {
		return intersect(modelA, model1Solid, modelB, model2Solid, true);
	}

	/**
	 * Subtract model B from model A and optionally return new model representing the intersection
	 * region between the input models. Note that given models are not changed.
	 *
	 * @param modelA
	 *            model to be subtracted from
	 * @param model1Solid
	 *            indicates whether model 1 is a solid
	 * @param modelB
	 *            model to subtract
	 * @param model2Solid
	 *            indicates whether model 2 is a solid
	 * @param keepSubtractRegion
	 *            if true, keep the intersection region in a new model
	 * @return {@link Pair} of {@link Model}s with first being B subtracted from A and second being
	 *         the intersection region (which will be of dimension 2 if A and B overlap in a single
	 *         face)
	 */
	private static Pair<Model, Model> intersect(Model modelA, boolean model1Solid, Model modelB,
			boolean model2Solid, boolean keepSubtractRegion) {
		// A solid minus a non-solid returns modelA itself, with no intersection region.
		if (model1Solid) {
			if (!model2Solid) {
				return new Pair<>(modelA, null);
			}
		}
		// These tags mark which input a merged face came from. Both are stripped from the results,
		// so a caller's group using either value would be lost too.
		final int keepId = Integer.MAX_VALUE - 1;
		final int subId = Integer.MAX_VALUE;

		// flag model B faces
		// merge model B into model A
		// NOTE model A is cloned and returned later, modelA and modelB should be unmodified
		Model pos = modelA.clone();
		pos.addGroupId(keepId);
		Model model2Clone = modelB.clone();
		model2Clone.addGroupId(subId);
		// The classification below relies on faces common to A and B carrying both tags after this
		// merge.
		pos.merge(model2Clone);

		// faces in model A that will be deleted
		ArrayList<Face> posDelFaces = new ArrayList<>();
		// faces that will be added to the intersection region
		ArrayList<Face> negAddFaces = new ArrayList<>();
		// Without keepSubtractRegion, intersection faces are simply discarded.
		Consumer<Face> consumeNegAddFaces = keepSubtractRegion ? negAddFaces::add : (f) -> {
		};

		if (model1Solid && model2Solid) {
			// solid mode

			for (Face face : pos.getFaces()) {
				int cats = categorizeIsectFace(modelA, modelB, keepId, subId, pos, face);
				if ((cats & INCLUDE_POS) == 0) {
					posDelFaces.add(face);
				}
				if ((cats & INCLUDE_NEG) != 0) {
					consumeNegAddFaces.accept(face);
				}
			}
		} else if (!model1Solid && model2Solid) {
			// mesh mode

			for (Face face : pos.getFaces()) {
				// In mesh mode B's faces never survive. Those also in A go to the intersection
				// region.
				if (face.partOfGroup(subId)) {
					posDelFaces.add(face);
					if (face.partOfGroup(keepId)) {
						consumeNegAddFaces.accept(face);
					}
				} else if (face.partOfGroup(keepId)) {
					// An A-only face lying inside solid B moves to the intersection region.
					if (NmtSolidUtil.faceInSolid(modelB, pos, face)) {
						posDelFaces.add(face);
						consumeNegAddFaces.accept(face);
					}
				}
			}
		} else {
			assert !model1Solid && !model2Solid;
			// mesh mode
			// no useful operation
			// but support anyway

			for (Face face : pos.getFaces()) {
				if (face.partOfGroup(subId)) {
					posDelFaces.add(face);
					if (face.partOfGroup(keepId)) {
						consumeNegAddFaces.accept(face);
					}
				}
			}
		}

		// The result differs from A only if a face of A is deleted, or if a B-only face survives
		// into the result.
		Supplier<Boolean> testIsModified = () -> {
			// check for modifications
			boolean modified = false;
			for (Face delFace : posDelFaces) {
				if (delFace.partOfGroup(keepId)) {
					modified = true;
					break;
				}
			}
			if (!modified) {
				for (Face face : pos.getFaces()) {
					if (face.partOfGroup(subId)) {
						if (!face.partOfGroup(keepId)) {
							if (!posDelFaces.contains(face)) {
								modified = true;
								break;
							}
						}
					}
				}
			}
			return modified;
		};

		// exit early if no modifications
		if (!testIsModified.get()) {
			// This returns the original modelA, not the clone, and the intersection is null even
			// when it was requested.
			return new Pair<>(modelA, null);
		}

		Model neg = null;
		if (keepSubtractRegion) {
			// add intersected faces to new model
			neg = new Model(modelA.getAttributeInterpolator());
			for (Face face : negAddFaces) {
				neg.addFace(face);
			}
			// Strip the internal tags so the returned model does not carry them.
			neg.removeGroupIds(keepId, subId);
		}

		// delete intersected faces from model A
		for (Face delFace : posDelFaces) {
			pos.deleteFace(delFace, true, true);
		}

		pos.removeGroupIds(keepId, subId);
		return new Pair<>(pos, neg);
	}

	/**
	 * For intersection operation, get mode to use for face
	 *
	 * @param keepId
	 *            group ID for faces which will be added from the {@code keepModel}
	 * @param subId
	 *            group ID for faces which will be subtracted from the {@code keepModel}
	 * @param model
	 *            {@link Model} being operated on
	 * @param face
	 *            {@link Face} to test
	 * @return mode to use for the face, stored in returned integer's bits
	 */
	private static int categorizeIsectFace(Model keepModel, Model subModel, final int keepId,
			final int subId, Model model, Face face) {
		boolean partOfSubGroup = face.partOfGroup(subId);
		boolean partOfKeepGroup = face.partOfGroup(keepId);
		if (partOfSubGroup && !partOfKeepGroup) {
			// face only part of B
			if (!NmtSolidUtil.faceInSolid(keepModel, model, face)) {
				// face in B outside A, drop it
				return 0;
			} else {
				// face in B inside A, keep it in both results
				return INCLUDE_POS | INCLUDE_NEG;
			}
		} else if (!partOfSubGroup && partOfKeepGroup) {
			// face only part of A
			if (NmtSolidUtil.faceInSolid(subModel, model, face)) {
				// face in A inside B, move it to the intersection region
				return INCLUDE_NEG;
			}
		} else if (partOfSubGroup && partOfKeepGroup) {
			// face shared by A and B

			// since the faces could overlap, test a point just off the face
			Point3d testp = model.findPointInFace(face);
			// No interior sample point can be found, so the face is kept in the difference.
			if (testp == null) {
				// face could have a zero area
				return INCLUDE_POS;
			}
			Vector3d normal = face.plane.getNormal();
			// Offset the sample along the normal so the containment tests avoid the shared
			// boundary. With a unit normal (0,0,1), z=0 becomes z=0.000002.
			normal.scale(2e-6);
			testp.add(normal);
			boolean inMod1 = keepModel.contains(testp);
			boolean inMod2 = subModel.contains(testp);

			// If the offset point is inside both solids or outside both, the face leaves the
			// difference and goes to the intersection. Otherwise it stays as a boundary of the
			// difference.
			if (inMod1 == inMod2) {
				return INCLUDE_NEG;
			} else {
				return INCLUDE_POS;
			}
		} else {
			// face in neither group, keep it
			return INCLUDE_POS;
		}
		// An A-only face outside B reaches here and is kept.
		return INCLUDE_POS;
	}
}
