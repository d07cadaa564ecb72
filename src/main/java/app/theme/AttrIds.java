package app.theme;

/**
 * Attribute ids of a styleable resource
 */
public abstract class AttrIds {
    /**
     * Positions in this array are the styleable indexes, so entries must keep their order.
     */
    public static final int[] attrIds = {16842948, 16842993, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786,
            2130968847, 2130968921, 2130968944, 2130968950};
}
