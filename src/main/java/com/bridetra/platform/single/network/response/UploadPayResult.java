package com.bridetra.platform.single.network.response;

/**
 * Answer to a card order made before the card is charged (3): the order's status as the server
 * took it ("orderstatus": 4 asks for a new order id) and the other fields of GameCardPayResult.
 */
public class UploadPayResult extends GameCardPayResult {
}
