package com.ralrevio.kotlin_common.adapter

/**
 * A KAdapter is used to bring a feature of the hosting app into kotlin_common for consumption.
 *
 * Each adapter provides a static method `fun get`, which returns the implementation registered with `KApp`.
 * If none is found it falls back onto a stubbed out version of the adapter in kotlin_common
 * (eg. `KLocationAdapter.get()` falls back onto `KLocationAdapterStub`).
 */
interface KAdapter
