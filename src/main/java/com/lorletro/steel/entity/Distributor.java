/*
 * Declares a type with no fields or methods, so an instance carries no data.
 */
package com.lorletro.steel.entity;

public class Distributor {
}
