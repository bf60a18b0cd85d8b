package com.dorlebex.msdx.module.mine.receipt

/**
 * Invoice list returned by the server.
 */
data class ReceiptData(val invoices: List<ItemReceipt>)
