/* Stand-in for React Native's release level of its feature flags. */
package com.facebook.react.common

enum class ReleaseLevel {
  STABLE,
}
