/*
 * Adds no members, so all behaviour comes from KCfgAdapter itself.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.kotlin_common.adapter.KCfgAdapter

class StdKCfgAdapter : KCfgAdapter {
}
