// Stand-in for the ZBar Android library's Config: the config keys the app sets (values as in zbar.h).
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
