/*
 * Static helpers over trees of geometry nodes, where each node holds a local transform, a
 * geometry, per-primitive element properties and child nodes. Factories choose a leaf, a group or
 * the shared empty node. The rewrites solidify, applyProp, applyElements, prune and modify rebuild
 * only the changed path and return the same instance when nothing changed, so callers can detect
 * change by reference. Picking and find walk the tree depth first: they map queries into each
 * node's local space and results back out, and they number primitives as the node's own prims
 * followed by each child's in order. flatten, quickFlatten and bakeIfRecommended push accumulated
 * transforms into geometry or into flat records.
 */
package melvotra.geometry.objs.node;

import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CachedSupplier;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.MutableInt;
import melvotra.util.Pair;
import melvotra.util.TriConsumer;
import melvotra.util.TriFunction;

public class GeomNodeUtil {
    /**
     * Shared node for no geometry and no children; newNode returns this instance, and prune
     * compares against it by reference.
     */
    public static final IGeomNode EMPTY_NODE = GeomNodeLeaf.EMPTY_NODE;

    /**
     * The leaf overloads fill the missing parts with the identity transform, Elements.NONE and an
     * empty child list before calling the general factory.
     */
    public static GeomNodeLeaf newNode(IGeom geom) {
        return (GeomNodeLeaf) newNode(TransformUtil.IDENTITY, geom, Elements.NONE, Collections.emptyList());
    }

    public static GeomNodeLeaf newNode(ITransform xform, IGeom geom) {
        return (GeomNodeLeaf) newNode(xform, geom, Elements.NONE, Collections.emptyList());
    }

    public static GeomNodeLeaf newNode(ITransform xform, IGeom geom, IPropertySet elements) {
        return (GeomNodeLeaf) newNode(xform, geom, elements, Collections.emptyList());
    }

    public static GeomNodeLeaf newNode(IGeom geom, IPropertySet elements) {
        return (GeomNodeLeaf) newNode(TransformUtil.IDENTITY, geom, elements, Collections.emptyList());
    }

    /**
     * The group overloads pass EmptyGeom and Elements.NONE, so the group itself carries no
     * geometry of its own.
     */
    public static GeomNodeGroup newNode(ITransform transform, Collection<? extends IGeomNode> children) {
        return (GeomNodeGroup) newNode(transform, EmptyGeom.INSTANCE, Elements.NONE, children);
    }

    public static GeomNodeGroup newNode(Collection<? extends IGeomNode> children) {
        return (GeomNodeGroup) newNode(TransformUtil.IDENTITY, EmptyGeom.INSTANCE, Elements.NONE, children);
    }

    /**
     * Picks the node kind from the inputs. No children with EmptyGeom gives the shared EMPTY_NODE,
     * and xform and elements are dropped. No children otherwise gives a leaf. Any children give a
     * group, even when geom is EmptyGeom.
     */
    public static IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet elements,
            Collection<? extends IGeomNode> children) {
        if (children.isEmpty()) {
            if (geom == EmptyGeom.INSTANCE) {
                return EMPTY_NODE;
            }
            return new GeomNodeLeaf(xform, geom, elements);
        } else {
            return new GeomNodeGroup(xform, geom, elements, children);
        }
    }

    /**
     * Bakes every transform in the subtree into geometry and returns one childless node whose
     * geometry groups all transformed pieces. With OPT_EXCLUDE_ROOT_XFORM the root's own transform
     * stays on the result instead of being baked, and only descendants' transforms are applied.
     */
    public static IGeomNode flatten(IGeomNode node, int options) {
        final boolean applyTransform = !test(options, IGeomNode.OPT_EXCLUDE_ROOT_XFORM);
        // Nothing to bake, so a leaf with no transform to apply is returned as is.
        if (node.getChildren().isEmpty() && (!applyTransform || node.getLocalTransform().isIdentity())) {
            return node;
        }
        final TransformInfo rootXform = applyTransform ? node.getLocalTransform().getInfo() : TransformUtil.IDENTITY_INFO;
        // XOPT_RETAIN_TYPE is passed to every geometry transform here; what it asks of a geometry
        // is up to IGeom.transform.
        final int geomXformOpts = IGeom.XOPT_RETAIN_TYPE;

        // A leaf with a non-identity root transform: the transform is baked into geometry and
        // elements, and an identity-transform leaf is returned.
        if (node.getChildren().isEmpty()) {
            final IGeom newGeom = node.getLocalGeom().transform(rootXform, geomXformOpts);
            final IPropertySet newElements = Elements.transform(node.getLocalElements(), rootXform);
            return newNode(newGeom, newElements);
        }

        final List<IGeom> geomList = new ArrayList<>();
        final ElementsBuilder elementBuilder = new ElementsBuilder();
        // Pieces are collected depth first, so geomList order matches the order in which
        // elementBuilder receives their element blocks.
        flatten(rootXform, node, geomList, elementBuilder, geomXformOpts);
        final IGeom geom = GeomUtil.group(geomList);
        final IPropertySet elements = elementBuilder.finish();

        // A baked root transform must not be applied again, so the result gets identity; otherwise
        // the untouched root transform stays.
        final ITransform xform = applyTransform ? TransformUtil.IDENTITY : node.getLocalTransform();
        return newNode(xform, geom, elements, Collections.emptyList());
    }

    /**
     * ti is the transform accumulated from the flatten root to node, and each child gets ti
     * concatenated with its own local transform. Elements are added only when a geometry piece is
     * added, with that piece's prim count, so element blocks line up one to one with geoms. A
     * geometry that becomes EmptyGeom after transforming contributes nothing.
     */
    private static void flatten(TransformInfo ti, IGeomNode node, List<IGeom> geoms, ElementsBuilder elements,
            int geomXformOpts) {
        IGeom thisGeom = node.getLocalGeom();
        if (thisGeom != EmptyGeom.INSTANCE) {
            thisGeom = thisGeom.transform(ti, geomXformOpts);
            if (thisGeom != EmptyGeom.INSTANCE) {
                geoms.add(thisGeom);
                final int primCount = thisGeom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
                elements.add(Elements.transform(node.getLocalElements(), ti), primCount);
            }
        }
        for (IGeomNode child : node.getChildren()) {
            final TransformInfo childXform = ti.concatenate(child.getLocalTransform());
            flatten(childXform, child, geoms, elements, geomXformOpts);
        }
    }

    /**
     * Solidifies each node's geometry bottom up. A node is rebuilt when its own geometry or any
     * child comes back as a new instance; otherwise the original node is returned.
     */
    public static IGeomNode solidify(IGeomNode node) {
        final IGeom slocal = GeomUtil.solidify(node.getLocalGeom());
        boolean modified = (slocal != node.getLocalGeom());
        final Collection<? extends IGeomNode> children = node.getChildren();
        final List<IGeomNode> schildren = new ArrayList<>(children.size());
        for (IGeomNode child : children) {
            final IGeomNode schild = solidify(child);
            modified |= (schild != child);
            schildren.add(schild);
        }
        if (!modified) {
            return node;
        } else {
            // Transform and elements carry over, and an empty child list sends newNode down its
            // leaf path.
            return newNode(node.getLocalTransform(), slocal, node.getLocalElements(), schildren.isEmpty() ? Collections.emptyList() : schildren);
        }
    }

    /**
     * Box picking over the subtree. The region is carried into this node's local space by the
     * inverse transform. Each face hit's lazily computed point and normal is mapped back out by
     * the forward matrix before it reaches isects. This node's own hits get orientation handling
     * and per-prim elements. Children recurse with the already-local region, and their prim
     * indices are shifted past the prims counted before them.
     */
    public static void pickBox(IGeomNode node, Object source, IIsectFilter filter, ConvexHull region,
            IBoxCollector isects) throws CancelObjectPicking {
        final ITransform thisXform = node.getLocalTransform();

        // Transform collector.
        UnaryOperator<Supplier<Pair<Point3d, Vector3d>>> convertGetPointAndNormal;
        IBoxCollector xformedIsects;
        // If the transform can't be inverted, the region can't be expressed locally, so this node
        // and its whole subtree report nothing.
        if (!thisXform.isIdentity()) {
            try {
                final ITransform ixform = thisXform.invert();
                region = region.transform(ixform.toMatrix(false));
            } catch (NoninvertibleTransformException e) {
                // Can't intersect the results, so just return.
                e.printStackTrace();
                return;
            }

            // Apply the transform of this node.
            convertGetPointAndNormal = f -> {
                final Matrix4d mat = thisXform.toMatrix(false);
                return () -> {
                    final Pair<Point3d, Vector3d> pair = f.get();
                    return new Pair<>(Util3D.xform(mat, pair.v1), Util3D.xform(mat, pair.v2));
                };
            };
            xformedIsects = new IBoxCollector() {
                @Override
                public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal,
                        IPrimElements faceElements) throws CancelObjectPicking {
                    isects.addFace(obj, primIx, convertGetPointAndNormal.apply(getPointAndNormal), faceElements);
                }

                // Non-face hits carry no point or normal, so they pass through without mapping.
                @Override
                public void addNonFace(Object obj, int primIx, IPrimElements primElements) throws CancelObjectPicking {
                    isects.addNonFace(obj, primIx, primElements);
                }
            };
        } else {
            // With an identity transform, suppliers and the collector pass through untouched.
            convertGetPointAndNormal = (f) -> f;
            xformedIsects = isects;
        }

        // Result flipping for local (this node only) primitives. Need to know if faces are CW or CCW.
        final IPropertySet elements = node.getLocalElements();
        final IElemSource<Elements.Orient> orients = elements.get(Elements.ORIENT);
        final IntFunction<IPrimElements> getLocalPrimElements = primIx -> Elements.getPerPrimElements(elements, primIx);
        // Collector for hits on this node's own geometry. It negates the normal of faces marked CW
        // and attaches this node's per-prim elements. The asserts require that the geometry itself
        // supplied no elements.
        IBoxCollector localIsects = new IBoxCollector() {
            @Override
            public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal,
                    IPrimElements faceElements) throws CancelObjectPicking {
                final Supplier<Pair<Point3d, Vector3d>> newPAN = () -> {
                    final Pair<Point3d, Vector3d> pair = getPointAndNormal.get();
                    // Orientation is looked up only when the supplier is called, so hits whose
                    // normal is never needed skip the lookup.
                    final Elements.Orient orient = orients.getPrimElement(primIx);
                    if (orient == Elements.Orient.CW) {
                        return new Pair<>(pair.v1, Util3D.negate(pair.v2));
                    } else {
                        return pair;
                    }
                };
                assert faceElements == IPrimElements.NONE;
                final IPrimElements elems = getLocalPrimElements.apply(primIx);
                xformedIsects.addFace(obj, primIx, newPAN, elems);
            }

            @Override
            public void addNonFace(Object obj, int primIx, IPrimElements primElements) throws CancelObjectPicking {
                assert primElements == IPrimElements.NONE;
                // A primIx of -1 marks a hit with no primitive, which gets no per-prim elements.
                final IPrimElements elems = (primIx == -1) ? IPrimElements.NONE : getLocalPrimElements.apply(primIx);
                xformedIsects.addNonFace(obj, primIx, elems);
            }
        };

        // Search this node and then all children once this node completed.
        node.getLocalGeom().pickBox(source, elements.get(Elements.CREASE), filter, region, localIsects);

        final Collection<? extends IGeomNode> children = node.getChildren();
        if (children.isEmpty()) {
            return;
        }

        // The running prim offset starts after this node's own prims and grows by each child's
        // getNumPrims. With 3 local prims and a first child of 5, the second child's prim 0 is
        // reported as 8.
        int poffset = node.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);
        for (IGeomNode child : children) {
            // Adjust prim indices for offset.
            final int primOffset = poffset;
            // Child hits skip localIsects because each child applies its own orientation and
            // elements. Here only the index shift and the mapping back through this node's
            // transform are added, and -1 is kept as is.
            final IBoxCollector childIsects = new IBoxCollector() {
                @Override
                public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> getPointAndNormal,
                        IPrimElements faceElements) throws CancelObjectPicking {
                    isects.addFace(obj, primOffset + primIx, convertGetPointAndNormal.apply(getPointAndNormal), faceElements);
                }

                @Override
                public void addNonFace(Object obj, int primIx, IPrimElements primElements) throws CancelObjectPicking {
                    isects.addNonFace(obj, (primIx == -1) ? -1 : primOffset + primIx, primElements);
                }
            };
            // region is already in this node's local space, which is the child's parent space.
            pickBox(child, source, filter, region, childIsects);

            poffset += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
        }
    }

    /**
     * Ray picking over the subtree, built like pickBox. The ray is brought into local space by the
     * inverse transform, and hits are mapped back by the forward matrix. This node's own face hits
     * get CW flipping and per-prim elements, and children see shifted prim indices. The box tester
     * is wrapped so that boxes in local space are judged in the caller's space.
     */
    public static void pickPoints(IGeomNode node, IIsectCollector isects, IIsectFilter filter, Object source,
            Point3d rayBegin, Vector3d rayDirN, double maxDist, ITest<AABox> tester) {
        final ITransform thisXform = node.getLocalTransform();

        // Transform collector.
        if (!thisXform.isIdentity()) {
            final Matrix4d ixform;
            try {
                ixform = thisXform.invert().toMatrix(false);
            } catch (NoninvertibleTransformException e) {
                // Can't intersect the results, so just return.
                e.printStackTrace();
                return;
            }
            // The far end is computed in the caller's space before transforming, so maxDist can be
            // measured again locally; a scale of 2 turns maxDist 10 into 5. Double.MAX_VALUE means
            // unbounded, and then no end point is formed.
            Point3d rayEnd = maxDist < Double.MAX_VALUE ? Util3D.add(rayBegin, Util3D.scale(rayDirN, maxDist)) : null;

            rayBegin = Util3D.xform(ixform, rayBegin);
            rayDirN = Util3D.xform(ixform, rayDirN);
            // The transform may scale the direction, and the ray is used as a unit direction, so
            // it is normalized again.
            rayDirN.normalize();

            if (rayEnd != null) {
                rayEnd = Util3D.xform(ixform, rayEnd);
                maxDist = rayEnd.distance(rayBegin);
            }

            // Then isects in local space need to be transformed back into world space.
            final TransformInfo xform = node.getLocalTransform().getInfo();
            final Matrix4d mat = xform.getMatrix();
            IIsectCollector baseIsects = isects;
            // Maps local hits back into the parent space. Points are mapped by mat right away,
            // normals and faces lazily inside suppliers, and infinite primitives eagerly. A null
            // face supplier stays null.
            IIsectCollector xformCollector = new IIsectCollector() {
                @Override
                public void addNonFace(Object obj, Point3d p, GeomType type, int primIx, IPrimElements primElements) {
                    p = Util3D.xform(mat, p);
                    baseIsects.addNonFace(obj, p, type, primIx, primElements);
                }

                @Override
                public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim,
                        Supplier<Vector3d> getNormal, IPrimElements faceElements) {
                    p = Util3D.xform(mat, p);
                    final Supplier<Vector3d> norm = () -> Util3D.xform(mat, getNormal.get());
                    final Supplier<IFace> prim = (getPrim == null) ? null : () -> getPrim.get().transform(xform, 0);
                    baseIsects.addFace(obj, p, primIx, prim, norm, faceElements);
                }

                @Override
                public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
                    p = Util3D.xform(mat, p);
                    prim = prim.transform(xform, 0);
                    baseIsects.addInfinite(obj, p, type, prim);
                }

                @Override
                public void validate() throws CancellationException {
                    baseIsects.validate();
                }
            };

            // From here on, this node's own hits and its children's hits both go through the
            // mapping collector.
            isects = xformCollector;

            // Apply the transform.
            tester = new XformTester(tester, xform);
        }

        // Result flipping for local (this node only) primitives.
        final IPropertySet elements = node.getLocalElements();
        final IntFunction<IPrimElements> getLocalPrimElements = primIx -> Elements.getPerPrimElements(elements, primIx);
        final IElemSource<Elements.Orient> orients = elements.get(Elements.ORIENT);

        IIsectCollector localBaseIsects = isects;
        // Plays the same role as localIsects in pickBox. CW faces get a negated normal and a
        // flipped face, both computed lazily, and per-prim elements are attached unless primIx is
        // -1. Infinite hits pass through unchanged.
        IIsectCollector localCollector = new IIsectCollector() {
            @Override
            public void addNonFace(Object obj, Point3d p, GeomType type, int primIx, IPrimElements primElements) {
                final IPrimElements elems = (primIx != -1) ? getLocalPrimElements.apply(primIx) : IPrimElements.NONE;
                localBaseIsects.addNonFace(obj, p, type, primIx, elems);
            }

            @Override
            public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal,
                    IPrimElements faceElements) {
                final Supplier<Vector3d> norm = () -> {
                    Vector3d n = getNormal.get();
                    final Elements.Orient orient = orients.getPrimElement(primIx);
                    if (orient == Elements.Orient.CW) {
                        n = Util3D.negate(n);
                    }
                    return n;
                };
                Supplier<IFace> prim = (getPrim == null) ? null : () -> {
                    IFace face = getPrim.get();
                    final Elements.Orient orient = orients.getPrimElement(primIx);
                    if (orient == Elements.Orient.CW) {
                        face = face.flipOrient();
                    }
                    return face;
                };
                // The flipping face supplier is wrapped in a CachedSupplier before it is handed
                // on.
                prim = (prim == null) ? null : new CachedSupplier<>(prim);
                assert faceElements == IPrimElements.NONE;
                final IPrimElements elems = getLocalPrimElements.apply(primIx);
                localBaseIsects.addFace(obj, p, primIx, prim, norm, elems);
            }

            @Override
            public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
                localBaseIsects.addInfinite(obj, p, type, prim);
            }

            @Override
            public void validate() throws CancellationException {
                localBaseIsects.validate();
            }
        };

        // Search this node first.
        node.getLocalGeom().pickPoints(localCollector, filter, source, elements.get(Elements.CREASE), rayBegin, rayDirN, maxDist, tester);

        final Collection<? extends IGeomNode> children = node.getChildren();
        if (children.isEmpty()) {
            return;
        }

        // Uses the same running offset as pickBox. Child hits bypass localCollector and only get
        // their index shifted, with -1 kept.
        int poffset = node.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);
        for (IGeomNode child : children) {
            final IIsectCollector childIsects = isects;
            // Adjust prim indices for offset.
            final int primOffset = poffset;
            IIsectCollector newIsects = new IIsectCollector() {
                @Override
                public void addNonFace(Object obj, Point3d p, GeomType type, int primIx, IPrimElements primElements) {
                    childIsects.addNonFace(obj, p, type, (primIx != -1) ? primOffset + primIx : -1, primElements);
                }

                @Override
                public void addFace(Object obj, Point3d p, int primIx, Supplier<IFace> getPrim, Supplier<Vector3d> getNormal,
                        IPrimElements faceElements) {
                    childIsects.addFace(obj, p, primOffset + primIx, getPrim, getNormal, faceElements);
                }

                @Override
                public void addInfinite(Object obj, Point3d p, GeomType type, IPrimitive prim) {
                    childIsects.addInfinite(obj, p, type, prim);
                }

                @Override
                public void validate() throws CancellationException {
                    childIsects.validate();
                }
            };
            // The ray, maxDist and tester passed on are the ones already converted into this
            // node's local space.
            pickPoints(child, newIsects, filter, source, rayBegin, rayDirN, maxDist, tester);

            poffset += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
        }
    }

    /**
     * Tester for boxes given in a node's local space. It transforms a copy of each box by the
     * node's matrix into the parent space and asks the wrapped tester there, leaving the caller's
     * box as it was passed.
     */
    private static class XformTester implements ITest<AABox> {
        private final ITest<AABox> base;
        private final TransformInfo xform;

        public XformTester(ITest<AABox> base, TransformInfo xform) {
            this.base = base;
            this.xform = xform;
        }

        @Override
        public Containment test(AABox bb) {
            final AABox xformbb = new AABox(bb);
            xformbb.transformEq(xform.getMatrix());
            return base.test(xformbb);
        }
    }

    /**
     * Gathers each node's geometry DOF depth first. The LinkedHashSet drops duplicates and keeps
     * first-seen order, and IDOF.group combines the set into one DOF.
     */
    public static IDOF getDOF(IGeomNode node) {
        final Set<IDOF> dofs = new LinkedHashSet<>();
        getDOF(node, dofs);
        return IDOF.group(dofs);
    }

    private static void getDOF(IGeomNode node, Set<IDOF> dofs) {
        dofs.add(node.getLocalGeom().getDOF());
        for (IGeomNode child : node.getChildren()) {
            getDOF(child, dofs);
        }
    }

    /**
     * Sets prop to one value on every node with geometry, ignoring the old value; nodes already
     * holding newVal stay unchanged.
     */
    public static <T> IGeomNode applyUniformProp(IPropertySet.Prop<T> prop, IGeomNode node, T newVal) {
        final BiFunction<IGeomNode, T, T> nfunc = (n, oldVal) -> newVal;
        return applyProp(prop, node, nfunc);
    }

    /**
     * Rewrites prop on every node whose geometry isn't EmptyGeom, visiting a node before its
     * children, and rebuilds only nodes whose value or children changed. newVal receives the node
     * and its current value. A result equal under Objects.equals leaves that node's elements
     * untouched.
     */
    public static <T> IGeomNode applyProp(IPropertySet.Prop<T> prop, IGeomNode node, BiFunction<IGeomNode, T, T> newVal) {
        // Do property first.
        IPropertySet elements = node.getLocalElements();
        IPropertySet newElements = elements;

        if (node.getLocalGeom() != EmptyGeom.INSTANCE) {
            final T oval = newElements.get(prop);
            final T nval = newVal.apply(node, oval);
            if (!Objects.equals(nval, oval)) {
                // Copy-on-write: the node's element set is copied, set and finalized, never
                // changed in place.
                newElements = Elements.copyOf(node.getLocalElements());
                newElements.setIfNotDefault(prop, nval);
                newElements = Elements.finalizeElements(newElements);
            }
        }

        final boolean elementsModified = (newElements != elements);
        elements = newElements;

        // Then recurse.
        Collection<? extends IGeomNode> children = node.getChildren();
        List<IGeomNode> newChildren = null;
        int ix = 0;
        for (IGeomNode child : node.getChildren()) {
            final IGeomNode newChild = applyProp(prop, child, newVal);
            if (newChild != child) {
                if (newChildren == null) {
                    // The first changed child triggers a full copy of the child list; later
                    // changes are written at their index.
                    newChildren = new ArrayList<>(children);
                }
                newChildren.set(ix, newChild);
            }
            ix++;
        }
        final boolean childrenModified = (newChildren != null);
        if (childrenModified) {
            children = newChildren;
        }
        if (!elementsModified && !childrenModified) {
            return node;
        }

        // Build new node if anything modified.
        return newNode(node.getLocalTransform(), node.getLocalGeom(), elements, children);
    }

    /**
     * Replaces per-prim values of one element property across the subtree. replaceElem receives a
     * prim index in the root's numbering and the node's current source.
     */
    public static <T> IGeomNode applyElements(Elements.ElemProp<T> prop, IGeomNode node,
            BiFunction<Integer, IElemSource<T>, IElemSource<T>> replaceElem) {
        return applyElements(prop.defVal, n -> n.getLocalElements().get(prop), (n, elements, newVal) -> elements.setIfNotDefault(prop, newVal),
                node, replaceElem);
    }

    /**
     * Rewrites every UV set on every node with geometry. foffset is a one-element array so the
     * lambda can advance the running prim offset. Because applyProp visits each node before its
     * children, foffset[0] + i numbers prims across the visited nodes; after a root with 4 prims,
     * a child's prim 1 gets index 5.
     */
    public static IGeomNode applyUVElements(IGeomNode node, TriFunction<String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> replaceElem) {
        // Aggregate face offset here.
        final int[] foffset = {0};

        return applyProp(Elements.UV, node, (n, uvsets) -> {
            Map<String, IElemSource<Point2d>> newUVSets = null;
            final int nprims = n.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);

            for (Map.Entry<String, IElemSource<Point2d>> entry : uvsets.entrySet()) {
                final String uvset = entry.getKey();

                final IElemSource<Point2d> newuv = Elements.replaceElements(nprims, entry.getValue(), Elements.NO_UV,
                        (i, oe) -> replaceElem.apply(uvset, foffset[0] + i, oe));

                // Only a source that is a different instance from the old one counts as a change.
                if (newuv != entry.getValue()) {
                    if (newUVSets == null) {
                        // The UV map is copied only on the first changed set, and unchanged sets
                        // come along in the copy.
                        newUVSets = new ListMap<>(uvsets);
                    }
                    newUVSets.put(uvset, newuv);
                }
            }

            // Advances by this node's own prim count so the next visited node continues the
            // numbering.
            foffset[0] += nprims;

            return (newUVSets == null) ? uvsets : newUVSets;
        });
    }

    /**
     * Rewrites one named UV set across the subtree. A node without that set reads as NO_UV.
     * Writing back NO_UV removes the name from the node's UV map, and any other value adds or
     * replaces it.
     */
    public static IGeomNode applyUVElements(String uvSet, IGeomNode node,
            BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> replaceElem) {
        return applyElements(Elements.NO_UV, n -> {
            final IElemSource<Point2d> elems = n.getLocalElements().get(Elements.UV).get(uvSet);
            return (elems != null) ? elems : Elements.NO_UV;
        }, (n, elements, newVal) -> {
            final Map<String, IElemSource<Point2d>> newMap = new ListMap<>(n.getLocalElements().get(Elements.UV));
            if (newVal != Elements.NO_UV) {
                newMap.put(uvSet, newVal);
            } else {
                newMap.remove(uvSet);
            }
            elements.setIfNotDefault(Elements.UV, newMap);
        }, node, replaceElem);
    }

    /**
     * Generic walk behind the element rewrites. getter reads a node's source, defVal is the
     * default source, and setter writes a new source into a copied element set. A node with no
     * prims is not rewritten itself. Each child gets replaceElem wrapped to add the number of
     * prims before it, so the wrappers stack down the tree and every call sees a root-level index.
     */
    private static <T> IGeomNode applyElements(IElemSource<T> defVal, Function<IGeomNode, IElemSource<T>> getter,
            TriConsumer<IGeomNode, IPropertySet, IElemSource<T>> setter, IGeomNode node,
            BiFunction<Integer, IElemSource<T>, IElemSource<T>> replaceElem) {
        // Do element source first.
        IPropertySet elements = node.getLocalElements();
        boolean elementsModified = false;

        final IGeom geom = node.getLocalGeom();
        final int nprims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
        if (nprims > 0) {
            final IElemSource<T> oldElSrc = getter.apply(node);
            final IElemSource<T> newElSrc = Elements.replaceElements(nprims, oldElSrc, defVal, replaceElem);
            if (newElSrc != oldElSrc) {
                elementsModified = true;
                elements = applyElementsVal(setter, node, elements, newElSrc);
            }
        }

        // Children are numbered after this node's prims, so with 3 local prims the first child's
        // prim 0 reaches replaceElem as 3.
        int offset = nprims;

        // Then recurse.
        ArrayList<IGeomNode> newChildren = null;
        int cix = 0;
        Collection<? extends IGeomNode> children = node.getChildren();
        for (IGeomNode child : children) {
            final int foffset = offset;
            final IGeomNode newChild = applyElements(defVal, getter, setter, child,
                    (i, oel) -> replaceElem.apply(foffset + i, oel));
            // Once a changed child appears, every later child is appended too, changed or not, so
            // the new list keeps all children in order.
            if (newChild != child || newChildren != null) {
                if (newChildren == null) {
                    newChildren = new ArrayList<>(children.size());

                    // Add prior nodes on the first iteration.
                    final Iterator<? extends IGeomNode> childit = children.iterator();
                    for (int m = 0; m < cix; m++) {
                        newChildren.add(childit.next());
                    }
                }
                newChildren.add(newChild);
            }
            offset += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
            cix++;
        }
        final boolean childrenModified = (newChildren != null);
        if (!elementsModified && !childrenModified) {
            return node;
        }

        // Build new node if anything modified.
        if (childrenModified) {
            children = newChildren;
        }
        return newNode(node.getLocalTransform(), node.getLocalGeom(), elements, children);
    }

    /**
     * Copy, set, finalize: the element set passed in is never modified, and the finalized copy is
     * what the new node holds.
     */
    private static <T> IPropertySet applyElementsVal(TriConsumer<IGeomNode, IPropertySet, T> setter, IGeomNode node,
            IPropertySet elements, T newVal) {
        elements = Elements.copyOf(elements);
        setter.accept(node, elements, newVal);
        return Elements.finalizeElements(elements);
    }

    // Prune empty nodes.
    public static IGeomNode prune(IGeomNode node) {
        if (node == EMPTY_NODE) {
            return node;
        }

        // Then recurse.
        boolean modified = false;
        final ArrayList<IGeomNode> prunedChildren = new ArrayList<>(node.getChildren().size());
        for (IGeomNode child : node.getChildren()) {
            final IGeomNode prunedChild = prune(child);
            if (prunedChild == EMPTY_NODE) {
                modified = true;
                continue;
            }
            // A child that changed but isn't empty also counts as a modification.
            modified |= (prunedChild != child);
            prunedChildren.add(prunedChild);
        }

        if (!modified) {
            // No modifications to children.
            return node;
        }

        // The dropped node's transform is passed to child.transform so the returned child carries
        // it; this node's elements are not carried over.
        if (node.getLocalGeom() == EmptyGeom.INSTANCE && prunedChildren.size() == 1) {
            // Collapse empty, single-child node down to its child.
            final TransformInfo ti = node.getLocalTransform().getInfo();
            final IGeomNode child = prunedChildren.get(0);
            return child.transform(ti);
        }

        // Build new node if anything modified.
        return newNode(node.getLocalTransform(), node.getLocalGeom(), node.getLocalElements(), prunedChildren);
    }

    /**
     * Finds primitives whose boxes pass test, depth first. For a transformed node, the tester is
     * wrapped to judge local boxes in the parent space, and found primitives are transformed into
     * the parent space before they reach result. Local finds get this node's per-prim elements.
     * Children's finds get their index shifted past the prims before them, with -1 kept.
     */
    public static void find(IGeomNode node, ITest<AABox> test, IResult<? super IGeomNode.FoundPrimitive> result) {
        final ITransform thisXform = node.getLocalTransform();

        // Transform tester and result.
        ITest<AABox> xformedTest;
        IResult<? super IGeomNode.FoundPrimitive> xformedResult;
        if (thisXform.isIdentity()) {
            xformedTest = test;
            xformedResult = result;
        } else {
            final TransformInfo mat = thisXform.getInfo();
            xformedTest = new XformTester(test, mat);

            xformedResult = (obj, ctmt) -> {
                final IPrimitive prim = obj.prim.transform(mat, 0);
                result.mark(new IGeomNode.FoundPrimitive(obj.primIx, prim, obj.elements), ctmt);
            };
        }

        final IPropertySet localElems = node.getLocalElements();
        node.getLocalGeom().find(xformedTest, (prim, ctmt) -> {
            // Attach this node's per-prim elements to the found primitive.
            final IPrimElements primElems = (prim.primIx != -1) ? Elements.getPerPrimElements(localElems, prim.primIx)
                    : IPrimElements.NONE;
            xformedResult.mark(new IGeomNode.FoundPrimitive(prim.primIx, prim.prim, primElems), ctmt);
        });
        // A MutableInt holds the offset so the child lambda sees the updated value. The lambda
        // reads it when called, so it relies on each child reporting during child.find, before the
        // increment below.
        final MutableInt primOffset = new MutableInt(node.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES));

        for (IGeomNode child : node.getChildren()) {
            // Child results go through xformedResult, so they are mapped by this node's transform
            // as well as re-indexed.
            final IResult<IGeomNode.FoundPrimitive> childResult = (fprim, ctmt) -> {
                // Rewrite prim indices with offset.
                xformedResult.mark(new IGeomNode.FoundPrimitive((fprim.primIx != -1) ? primOffset.val + fprim.primIx : -1, fprim.prim, fprim.elements), ctmt);
            };
            child.find(xformedTest, childResult);

            primOffset.val += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
        }
    }

    /**
     * Flattens the full subtree into one geometry first, so every call bakes all transforms before
     * listing primitives.
     */
    public static void getAll(IGeomNode node, IResult<? super IPrimitive> result) {
        // Caution: this flattens the whole node.
        node.flatten().getLocalGeom().getAll(result);
    }

    /**
     * Applies geomOp and elementOp to this node, and through child.modify to the subtree. A node
     * is rebuilt only when its geometry, its element set or a child comes back as a different
     * instance, so an op that returns its input unchanged keeps the node.
     */
    public static IGeomNode modify(IGeomNode node, Function<IGeom, IGeom> geomOp, Function<IPropertySet, IPropertySet> elementOp) {
        final IGeom oldGeom = node.getLocalGeom();
        final IPropertySet oldElem = node.getLocalElements();

        final IGeom newGeom = geomOp.apply(oldGeom);
        final IPropertySet newElem = elementOp.apply(oldElem);

        // Recurse through the tree.
        Collection<? extends IGeomNode> oldChildren = node.getChildren();
        List<IGeomNode> newChildren = null;
        int ix = 0;
        for (IGeomNode child : oldChildren) {
            final IGeomNode newChild = child.modify(geomOp, elementOp);
            // After the first changed child, all later children are appended, so the list stays
            // complete and in order.
            if (child != newChild || newChildren != null) {
                if (newChildren == null) {
                    newChildren = new ArrayList<>(oldChildren.size());

                    // Add prior nodes on the first iteration.
                    final Iterator<? extends IGeomNode> childit = oldChildren.iterator();
                    for (int m = 0; m < ix; m++) {
                        newChildren.add(childit.next());
                    }
                }
                newChildren.add(newChild);
            }
            ix++;
        }

        // Build new node if anything modified.
        if (oldGeom == newGeom && oldElem == newElem && newChildren == null) {
            return node;
        }

        if (newChildren != null) {
            oldChildren = newChildren;
        }
        return GeomNodeUtil.newNode(node.getLocalTransform(), newGeom, newElem, oldChildren);
    }

    /**
     * Lists each node depth first, a node before its children, as its accumulated world transform,
     * its untransformed geometry and its elements. No new nodes are built and no geometry is
     * transformed.
     */
    public static List<QuickFlatten> quickFlatten(IGeomNode node, int options) {
        final List<QuickFlatten> result = new ArrayList<>();
        quickFlatten(node, options, result);
        return result;
    }

    public static void quickFlatten(IGeomNode node, int options, List<QuickFlatten> result) {
        quickFlatten(TransformUtil.IDENTITY, node, options, result);
    }

    /**
     * parentXform is the product of all ancestor transforms, and each child receives this node's
     * concatenated result. OPT_EXCLUDE_ELEMENTS replaces elements with Elements.NONE. Nodes with
     * EmptyGeom still produce a record.
     */
    private static void quickFlatten(ITransform parentXform, IGeomNode node, int options, List<QuickFlatten> result) {
        final ITransform xform = parentXform.concatenate(node.getLocalTransform());
        final TransformInfo ti = xform.getInfo();

        final boolean excludeElems = test(options, IGeomNode.OPT_EXCLUDE_ELEMENTS);

        // Split geometry groups into their members.
        if (test(options, IGeomNode.OPT_FLATTEN_GEOM_GROUPS) && (node.getLocalGeom() instanceof GeomGroup)) {
            if (excludeElems) {
                for (IGeom geom : GeomUtil.flatten(node.getLocalGeom())) {
                    result.add(new QuickFlatten(ti, geom, Elements.NONE));
                }
            } else {
                // Each group member gets the slice of this node's elements for its own prims;
                // members with 4 and 2 prims get subsets (0, 4) and (4, 2).
                int primOffset = 0;
                for (IGeom geom : GeomUtil.flatten(node.getLocalGeom())) {
                    final int nprims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
                    result.add(new QuickFlatten(ti, geom, Elements.subset(node.getLocalElements(), primOffset, nprims)));
                    primOffset += nprims;
                }
            }
        } else {
            result.add(new QuickFlatten(ti, node.getLocalGeom(), excludeElems ? Elements.NONE : node.getLocalElements()));
        }

        for (IGeomNode child : node.getChildren()) {
            quickFlatten(xform, child, options, result);
        }
    }

    /**
     * True only if every bit of option is set in options: options 0b101 passes option 0b100 but
     * not 0b110. An option of 0 always passes.
     */
    public static boolean test(int options, int option) {
        return (options & option) == option;
    }

    /**
     * One flattened entry: the world transform to apply, the geometry in its own local space, and
     * the elements for its prims.
     */
    public static class QuickFlatten {
        public final TransformInfo ti;
        public final IGeom geom;
        public final IPropertySet elements;

        public QuickFlatten(TransformInfo ti, IGeom geom, IPropertySet elements) {
            this.ti = ti;
            this.geom = geom;
            this.elements = elements;
        }
    }

    /** Iterator flattens out the child nodes into a DFS order. */
    protected static class FlatIterator implements Iterator<IGeomNode> {
        /**
         * node is returned first. childIt walks its direct children, and childItemIt is the
         * current child's own flat iterator. childIt stays null until the first call to next,
         * which is how that call knows to return node.
         */
        private final IGeomNode node;
        private Iterator<? extends IGeomNode> childIt;
        private Iterator<? extends IGeomNode> childItemIt;

        public FlatIterator(IGeomNode node) {
            this.node = node;
            this.childIt = null;
            this.childItemIt = null;
        }

        @Override
        public boolean hasNext() {
            // Before the first next, childItemIt is null, so the node itself is still available.
            // Afterwards, next keeps childItemIt non-exhausted while children remain, so an
            // exhausted iterator means the iteration is done.
            return (childItemIt == null) || childItemIt.hasNext();
        }

        @Override
        public IGeomNode next() {
            if (childIt == null) {
                // Use this node as the first element of the iteration.

                final IGeomNode next = node;
                childIt = node.getChildren().iterator();
                if (childIt.hasNext()) {
                    // Kick off the iteration with the first child node.
                    final IGeomNode child = childIt.next();
                    // The assert relies on a child's flatIterator yielding at least that child.
                    childItemIt = child.flatIterator();
                    assert (childItemIt.hasNext());
                } else {
                    // No children.
                    childItemIt = Collections.emptyIterator();
                }
                return next;
            } else {
                // Use next node from the child item.
                final IGeomNode next = childItemIt.next();
                // Switching as soon as the current child runs out keeps hasNext correct without
                // looking ahead.
                if (!childItemIt.hasNext() && childIt.hasNext()) {
                    // Move onto the next child node iterator.
                    final IGeomNode nextChild = childIt.next();
                    childItemIt = nextChild.flatIterator();
                    assert (childItemIt.hasNext());
                }
                return next;
            }
        }
    }

    /**
     * Bakes parentXform followed by the local transform into a leaf's geometry and elements and
     * returns a node with identity transform; otherwise the node comes back unchanged. Groups are
     * never baked. Neither is a leaf whose geometry retains IDOF.FREE, doesn't ask for baking and
     * has its own transform. An identity accumulated transform needs nothing, and baking also
     * requires wti.isAccepted for the geometry's retaining DOF.
     */
    public static IGeomNode bakeIfRecommended(TransformInfo parentXform, IGeomNode node) {
        if (!node.isLeaf()
                || (node.getLocalGeom().getRetainingDOF() == IDOF.FREE
                        && !node.getLocalGeom().getBakeTransform()
                        && !node.getLocalTransform().isIdentity())) {
            // Can't/shouldn't bake.
            return node;
        }
        final TransformInfo wti = parentXform.concatenate(node.getLocalTransform());
        if (wti.isIdentity()) {
            return node;
        }

        // See if the accumulated transform can be implemented for just this geometry.
        final IGeom lgeom = node.getLocalGeom();
        if (wti.isAccepted(lgeom.getRetainingDOF())) {
            final IGeom newGeom = node.getLocalGeom().transform(wti, IGeom.XOPT_RETAIN_TYPE);
            final IPropertySet newElem = Elements.transform(node.getLocalElements(), wti);
            return newNode(newGeom, newElem);
        }
        return node;
    }
}
