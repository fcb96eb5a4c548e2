// Stand-in for com.google.android.ump.FormError (User Messaging Platform consent SDK).
package com.google.android.ump;

public class FormError {
}
