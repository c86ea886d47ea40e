package com.valreren.app.event;

/**
 * Asks the visible screens to show their help tips.
 */
public class ShowHelpEvent {
}
