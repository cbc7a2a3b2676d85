package com.cyrorel.onestore.helper;

/**
 * A OneStore plugin response as JsonConverter reads it; the same shape as the plugin's own PDU.
 */
public class Response extends com.skplanet.dodo.pdu.Response {
}
