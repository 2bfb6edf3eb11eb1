package com.quamevan.player.common.contactus;

import java.util.ArrayList;

/**
 * The QQ groups of the contact list, in the server's order.
 */
public class contactlist extends ArrayList<contactinfo> {
}
