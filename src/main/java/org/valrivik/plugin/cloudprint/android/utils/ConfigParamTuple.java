/*
 * Describes one row of the print config list: an int cell type, an indentation depth, and at most
 * one definer that holds the row's content. Each constructor other than the first sets exactly one
 * definer, and the other two stay null.
 */
package org.valrivik.plugin.cloudprint.android.utils;

/**
 * One cell of the print config list: its cell type, its indentation (in spaces before its title)
 * and the definer that holds its value, if any.
 */
public class ConfigParamTuple {

    private final int cellType;
    private final int indentation;
    private DropdownDefiner<?> dropdownDefiner;
    private FreevalueDefiner freevalueDefiner;
    private TextcellDefiner textcellDefiner;

    public ConfigParamTuple(int cellType, int indentation) {
        this.cellType = cellType;
        this.indentation = indentation;
    }

    public ConfigParamTuple(int cellType, int indentation, DropdownDefiner<?> dropdownDefiner) {
        this(cellType, indentation);
        this.dropdownDefiner = dropdownDefiner;
    }

    public ConfigParamTuple(int cellType, int indentation, FreevalueDefiner freevalueDefiner) {
        this(cellType, indentation);
        this.freevalueDefiner = freevalueDefiner;
    }

    public ConfigParamTuple(int cellType, int indentation, TextcellDefiner textcellDefiner) {
        this(cellType, indentation);
        this.textcellDefiner = textcellDefiner;
    }

    public Integer getCellType() {
        return cellType;
    }

    public String getIndentation() {
        // Builds a run of spaces of the given length: a new char array holds only '\0', and each
        // one is replaced by ' '. Indentation 4 gives "    ", 0 gives "", and a negative value
        // throws NegativeArraySizeException.
        return new String(new char[indentation]).replace('\0', ' ');
    }

    public DropdownDefiner<?> getDropdownDefiner() {
        return dropdownDefiner;
    }

    public FreevalueDefiner getFreevalueDefiner() {
        return freevalueDefiner;
    }

    public TextcellDefiner getTextcellDefiner() {
        return textcellDefiner;
    }
}
