// Stand-in for the ZBar Android library's SymbolSet: the codes found by the last scan.
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
