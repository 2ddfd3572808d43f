/*
 * Mutable width and height pair; the no-argument constructor gives 0x0, and Set overwrites both
 * values in place.
 */
package com.syviria.mcl;

public final class mclSize {
    public mclSize(int Width, int Height) {
        this.Width = Width;
        this.Height = Height;
    }
    
    public mclSize()
    {
    	this.Width = 0;
    	this.Height = 0;
    }
    
    public void Set(int Width, int Height)
    {
    	this.Width = Width;
    	this.Height = Height;
    }
    
    public int Width;
    public int Height;
}
