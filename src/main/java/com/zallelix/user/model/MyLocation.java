package com.zallelix.user.model;

/**
 * Type of an unused field in CityChooseActivity; nothing reads or writes it.
 */
public class MyLocation {
}
