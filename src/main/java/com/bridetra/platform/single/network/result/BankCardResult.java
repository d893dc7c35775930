/*
 * Holds the card number, type, bank name and validity text of a bank card; accept fills all four
 * from a parsed response's fields, and the getters and setters only read and write them.
 */
package com.bridetra.platform.single.network.result;

import com.bridetra.platform.single.test.response.ResponseData;
import com.bridetra.platform.single.test.simulator.ResponseParser;

public class BankCardResult extends BaseResult implements ResponseParser {
	
	private String cardNumber;
	
	private String isValid;	//  该卡是否有效
	private String cardType;	
	private String bankName;

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	@Override
	public void accept(ResponseData rep) {
		// Each value is cast to String, so a field held as any other type throws
		// ClassCastException here; the keys are all lower case.
		cardNumber = (String)rep.fields.get("cardnumber");
		cardType = (String)rep.fields.get("cardtype");
		bankName = (String)rep.fields.get("bankname");
		isValid = (String)rep.fields.get("isvalid");
		
	}
}
