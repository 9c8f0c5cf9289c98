/*
 * Three outcomes of a permission lookup: granted, denied, not found.
 */
package com.ralneria.coolplay.runtimepermissions;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
