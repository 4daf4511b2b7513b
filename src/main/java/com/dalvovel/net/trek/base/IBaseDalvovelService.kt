package com.dalvovel.net.trek.base

/**
 * Marks the SDK's public services (the ad loader and the tracker).
 */
interface IBaseDalvovelService
