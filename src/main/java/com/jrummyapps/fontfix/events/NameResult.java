/*
 * Event that carries a single text value.
 */
package com.jrummyapps.fontfix.events;

public class NameResult {

    public final String text;

    public NameResult(String text) {
        this.text = text;
    }
}
