/*
 * Declares an empty public class with no fields or methods.
 */
package com.syviria.iyike.util;

public class Md5Encode {

}
