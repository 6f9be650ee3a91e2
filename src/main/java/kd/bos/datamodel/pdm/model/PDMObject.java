/*
 * Base for model objects that validate themselves: it keeps a list of rules, at most one per rule
 * class, and validate runs each against this object and concatenates the results. It also trims
 * names in setNumber, carries a comment, and tracks whether a modeler changed the object, so
 * getErrorLevel can report unchanged objects at noModifiedErrorLevel, Warn by default, instead of
 * the requested level.
 */
package kd.bos.datamodel.pdm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.DMObject;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.model.validator.Validator;

public class PDMObject extends DMObject implements Validator, Serializable
{
	private static final long serialVersionUID = -3220832682080437368L;

	private String comment;

	private List<ValidateRule> validateRules = new ArrayList<ValidateRule>();

	public PDMObject() {
	}
	
	/**
	 * 被建模器修改过。
	 */
	private boolean isModified;
	public boolean isModified() {return isModified;}
	public void setModified(boolean modified) {isModified = modified;}

	protected MessageType noModifiedErrorLevel = MessageType.Warn;
	public MessageType getNoModifiedErrorLevel() { return noModifiedErrorLevel;}
	public void setNoModifiedErrorLevel(MessageType messageType){ noModifiedErrorLevel = messageType;}
	
    @Override
    public void setNumber(String number) {
        // Trims surrounding spaces; the number must be non-null.
        super.setNumber(number.trim() );
    }

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public void addValidateRule(ValidateRule rule) {
		boolean notExist = true;
		for (ValidateRule validateRule : validateRules) {
			// Deduplicates by exact runtime class, so a second rule of the same class is dropped
			// even with other parameters, while subclasses count as distinct.
			if (validateRule.getClass() == rule.getClass()) {
				notExist = false;
				break;
			}
		}
		
		if (notExist)
			validateRules.add(rule);
	}

	@Override
	public List<ValidateResultItem> validate() {
		List<ValidateResultItem> resultList = new ArrayList<>();

		for (ValidateRule rule : validateRules) {
			resultList.addAll(rule.validate(this));
		}

		return resultList;
	}

	protected MessageType getErrorLevel(MessageType messageType){
		// E.g. an unmodified object asked for Error gets Warn under the default setting.
		if (!isModified) return this.noModifiedErrorLevel;
		return messageType;
	}

}
