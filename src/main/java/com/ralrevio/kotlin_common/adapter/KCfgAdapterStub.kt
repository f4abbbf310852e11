/*
 * Empty singleton returned by KCfgAdapter.get() when no implementation is registered.
 */
package com.ralrevio.kotlin_common.adapter

internal object KCfgAdapterStub : KCfgAdapter
