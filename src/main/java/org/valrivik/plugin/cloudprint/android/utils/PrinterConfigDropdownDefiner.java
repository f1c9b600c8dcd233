/*
 * Builds the printer dropdown from the given printer list and preselects the printer whose id
 * matches the saved "CloudPrintPrinter" entry. The options shown are printer names. The selected
 * option is reported as "CloudPrintPrinter." plus the printer id, so the displayed value and the
 * stored value differ. Unlike the other dropdowns, it is added to the list without checking the
 * enabled configs.
 */
package org.valrivik.plugin.cloudprint.android.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.plugin.cloudprint.thrift.CloudPrintPrinter;

/**
 * Printer dropdown, offered when the server lists printers. Its options are the printer names;
 * its saved value is the printer id.
 */
public class PrinterConfigDropdownDefiner extends DropdownDefiner<CloudPrintPrinter> {

    public static void injectTo(List<ConfigParamTuple> configParamTuples, List<CloudPrintPrinter> printers, Set<String> enabledConfigs, Map<String, String> defaultConfigs) {
        PrinterConfigDropdownDefiner defin = new PrinterConfigDropdownDefiner();
        defin.printers = printers;
        String defaultPrinter = defaultConfigs.get("CloudPrintPrinter");
        // With no saved entry no id matches, and the first printer stays selected; if several
        // printers share the saved id, the last of them wins.
        for (int i = 0; i < printers.size(); i++) {
            if (printers.get(i).id.equals(defaultPrinter)) {
                defin.selection = i;
            }
        }
        configParamTuples.add(new ConfigParamTuple(2, 0, defin));
    }

    private List<CloudPrintPrinter> printers;
    private int selection;

    private PrinterConfigDropdownDefiner() {}

    @Override
    protected String toString(CloudPrintPrinter value) {
        // A printer with id "p7" gives "CloudPrintPrinter.p7".
        return "CloudPrintPrinter." + value.id;
    }

    @Override
    public List<String> getOptions() {
        return printers.stream().map(p -> p.name).collect(Collectors.toList());
    }

    @Override
    public String getSelectedOption() {
        return toString(getSelectedPrinter());
    }

    @Override
    public ConfigChangeAction setSelectedIndex(int index) {
        selection = index;
        return ConfigChangeAction.NO_OP;
    }

    public CloudPrintPrinter getSelectedPrinter() {
        return printers.get(selection);
    }

    @Override
    public List<ConfigParamTuple> getChildren() {
        return null;
    }
}
