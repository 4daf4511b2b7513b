/*
 * Holds the current user in a shared singleton after hashing its email and phone with the SHA-256
 * extensions.
 */
package com.dalvovel.net.utils.trek_sdk_settings

import com.dalvovel.net.dto.User
import com.dalvovel.net.extension.hashEmailWithSHA256
import com.dalvovel.net.extension.hashPhoneWithSHA256

/**
 * 處理使用者User資訊。
 */

object UserInfoUtils {

    /**
     * Return UserInfo.
     */
    var userInfo: User = User()
        private set

    /**
     * 設定使用者相關資訊。
     */
    fun setUserInfo(userInfo: User) {
        val mCurrentUser = userInfo

        // mCurrentUser is the same reference as the argument, so this changes the caller's object
        // rather than a copy.
        mCurrentUser.email = mCurrentUser.email.hashEmailWithSHA256()
        mCurrentUser.phone = mCurrentUser.phone.hashPhoneWithSHA256()

        this.userInfo = mCurrentUser
    }
}
