/*
 * Exposes a fixed set of diffuse, specular and normal settings as both a material and its own
 * attribute set, answering property lookups from private fields. Reads go through get, which
 * isDefined also relies on, while set and remove leave the fields as they are; toMatAttrs builds a
 * current attribute object from the diffuse and normal values.
 */
package melvotra.legacy.v10.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.Texture;
import melvotra.util.IPropertySet;

/**
 * Material.
 *  - diffuse
 *  - specular
 *  - normal
 * 
 * @deprecated use {@link MatAttrs}
 *
 */
@Deprecated
public class DefMaterial implements IMaterial, IMatAttrs, Serializable
{
    static final long serialVersionUID = 1L;
    
    private Color d_diffuseColor;
    private Texture d_diffuseTex;
    private double d_diffuseFade;

    private Color d_specularColor;
    private Texture d_specularTex;
    private double d_specularFade;
    
    private Texture d_normal;

    /**
     * Constructor.
     */
    public DefMaterial()
    {
    }
    
    
    @Override
    public IMatAttrs getAttributes()
    {
        // The material and its attributes are one object, so no separate attribute instance is
        // built.
        return this;
    }


    public MatAttrs toMatAttrs()
    {
        MatAttrs attrs = new MatAttrs(d_diffuseColor, d_diffuseTex, d_diffuseFade, d_normal);
        // The object returned by applyColorToDiffuseAndOpacity replaces attrs and is the one
        // handed back; the specular fields are not carried into the result.
        attrs = attrs.applyColorToDiffuseAndOpacity(d_diffuseColor);
        return attrs;
    }

    @Override
    public <T> void set(IPropertySet.Prop<T> prop, T val)
    {
    }


    @Override
    public <T> boolean isDefined(IPropertySet.Prop<T> prop)
    {
        // The fade values and OPTIONS come back boxed and non-null, so they always count as
        // defined; the other properties count only when their field is non-null.
        return get(prop) != null;
    }


    @Override
    public <T> void remove(IPropertySet.Prop<T> prop)
    {
    }


    @Override
    public IMatAttrs saveImagesTo(Function<IImage, IImage> saveimagefunc)
    {
     // there are no images
        return this;
    }


    @Override
    public <T> T get(IPropertySet.Prop<T> prop)
    {
        // Properties are matched by reference identity against the interface constants, so a key
        // that is equal but a different instance falls through to null.
        if(prop==DIFFUSE_COLOR)   
            return (T)d_diffuseColor;
        if(prop==DIFFUSE_TEXTURE)
            return (T)d_diffuseTex;
        if(prop==DIFFUSE_FADE)
            return (T)(Double)d_diffuseFade;
        
        if(prop==SPECULAR_COLOR)  
            return (T)d_specularColor;
        if(prop==SPECULAR_TEXTURE)
            return (T)d_specularTex;
        if(prop==SPECULAR_FADE)
            return (T)(Double)d_specularFade;
        
        
        if(prop==NORMAL)
            return (T)d_normal;
        
        // OPTIONS has no backing field and always reports zero.
        if(prop==OPTIONS)
            return (T)((Integer)0);
        
        return null;
    }
    
}
