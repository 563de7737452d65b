/*
 * Declares an empty class with no fields or behavior.
 */
package com.brataro.safecampus.activity.inout;

public class RecordInoutActivity {

};
