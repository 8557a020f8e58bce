/*
 * Declares an empty LocationService class with no fields or methods.
 */
package com.example.lafamiliatreebank;

public class LocationService {
}
