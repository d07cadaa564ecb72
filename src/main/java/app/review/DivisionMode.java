package app.review;

/**
 * Ways the text can be split into units for review, including a part split refined into quarters
 * and a custom split.
 */
public enum DivisionMode {

    ByPart,
    ByPartAndThenByQuarter,
    ByQuarter,
    ByChapter,
    ByCustom;
}
