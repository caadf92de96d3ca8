package ui.transform;

/**
 * Kept under this name only for callers; all behavior comes from the superclass.
 */
@Deprecated
public class LegacyRevealFrameLayout extends c.b.a.a.k.d.a {}
