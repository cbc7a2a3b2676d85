// Stand-in for the OneStore IAP SDK's response PDU.
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response {
	public Result result;

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
		public List<Product> product;
	}

	public static class Product {
		public String id;
		public String status;
	}
}
