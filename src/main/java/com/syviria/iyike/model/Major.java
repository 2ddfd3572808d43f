package com.syviria.iyike.model;

/**
 * A major of a college (Qualification.majorList).
 */
public class Major {
}
