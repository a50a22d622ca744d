package com.lorlavio.example;

/**
 * Label handed to ManageChildren's listener with the button that was chosen.
 */
public enum EnumLabel {
}
