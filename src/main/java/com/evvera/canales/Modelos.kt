/*
 * Defines the app's current version number as a compile-time constant.
 */
package com.evvera.canales

const val VERSION_ACTUAL = 5
