package melvotra.animate;

/**
 * One run of an animation that tools take part in, frame by frame.
 */
public interface IAnimSession
{
}
