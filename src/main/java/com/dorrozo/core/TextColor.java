package com.dorrozo.core;

public final class TextColor {

    private TextColor() {
    }

    /** Turns &-codes into the §-codes the client shows. */
    public static String color(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
