package com.obrara.phonelink;

/**
 * Monitor that guards MyService.messageType, lastStatus and hitCount.
 */
class StateLock {
}
