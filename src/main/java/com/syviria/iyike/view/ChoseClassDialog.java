/*
 * ChoseClassDialog declares no fields or methods, so it has no behaviour.
 */
package com.syviria.iyike.view;

public class ChoseClassDialog {
}
