package com.dorlebex.msdx.entity

/**
 * Parse target of replies that carry no data.
 */
class NoDataBean
