/*
 * Keeps one process-wide, thread-safe set of bound ads and drops data-class-equal duplicates.
 */
package com.admob.mediation.kotlin

import java.util.concurrent.CopyOnWriteArraySet

object AdProvider {
    val bindAdDataSet = CopyOnWriteArraySet<BindAdDataDto>()
    fun addBindAdDataDtoToList(bindAdDataDto: BindAdDataDto) {
        bindAdDataSet.add(bindAdDataDto)
    }
}
