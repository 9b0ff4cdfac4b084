package com.mm.dogidentifier.events;

/**
 * EventBus event posted when the location permission or settings were granted, so the map can
 * fetch the position.
 */
public class LocationPermissionEvent {
}
