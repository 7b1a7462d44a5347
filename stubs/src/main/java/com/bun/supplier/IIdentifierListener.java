// Stand-in for the MSA OAID SDK's listener: told whether ids are supported, with their supplier.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
