/*
 * Stand-in for the OAID SDK's listener type (com.bun.supplier), which no registry serves.
 */
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
