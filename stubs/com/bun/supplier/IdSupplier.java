/*
 * Stand-in for the OAID SDK's id holder type (com.bun.supplier), which no registry serves.
 */
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();
}
