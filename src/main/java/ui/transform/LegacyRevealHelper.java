package ui.transform;

/**
 * Kept under this name only for callers; all behavior comes from the superclass.
 */
@Deprecated
public class LegacyRevealHelper extends c.b.a.a.k.b_2 {}
