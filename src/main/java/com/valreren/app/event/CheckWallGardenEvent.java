package com.valreren.app.event;

/**
 * A captive portal (wall garden) stands between the device and the API.
 */
public class CheckWallGardenEvent {
}
