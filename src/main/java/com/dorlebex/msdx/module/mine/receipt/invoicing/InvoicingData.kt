/*
 * Wraps one Invoicing under the property invoice, as a plain data holder.
 */
package com.dorlebex.msdx.module.mine.receipt.invoicing

data class InvoicingData(
		var invoice: Invoicing
)
