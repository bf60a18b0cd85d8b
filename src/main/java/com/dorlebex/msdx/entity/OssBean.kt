/*
 * Holds the key pair, security token, bucket and endpoint as mutable strings, and its toString
 * wraps each value in single quotes.
 */
package com.dorlebex.msdx.entity

data class OssBean(
        var accessKeyId: String,
        var accessKeySecret: String,
        var bucket: String,
        var endpoint: String,
        var securityToken: String
) {
    override fun toString(): String {
        return "OssBean(accessKeyId='$accessKeyId', accessKeySecret='$accessKeySecret', bucket='$bucket', endpoint='$endpoint', securityToken='$securityToken')"
    }
}
