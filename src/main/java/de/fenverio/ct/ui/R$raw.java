package de.fenverio.ct.ui;

public final class R$raw {
    /**
     * Raw resource IDs for ui_ps and ui_vs. They must match the packaged resources.
     */
    public static final int ui_ps=0x7f0b002f;
    public static final int ui_vs=0x7f0b0030;
};
