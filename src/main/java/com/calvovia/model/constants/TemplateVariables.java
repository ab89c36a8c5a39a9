/*
 * Placeholder tokens stored in full ${Name} form, braces included. Each ends with "}", so ${Date}
 * is not a prefix of ${DateTime}, and ${Time} does not occur inside ${DateTime}. Replacing one
 * token therefore never alters part of another.
 */
package com.calvovia.model.constants;

public class TemplateVariables {
	
	public static final String BROKER_NAME_VAR = "${BrokerName}";
	public static final String DATE_VAR = "${Date}";
	public static final String DATE_TIME_VAR = "${DateTime}";
	public static final String FILE_NAME_VAR = "${FileName}";
	public static final String HOSTNAME_VAR = "${Hostname}";
	public static final String LOOP_COUNTER_VAR = "${LoopCounter}";
	public static final String QMGR_NAME_VAR = "${QMgrName}";
	public static final String QUEUE_NAME_VAR = "${QueueName}";
	public static final String TIME_VAR = "${Time}";
	public static final String THREAD_VAR = "${Thread}";
	public static final String TOPIC_NAME_VAR = "${TopicName}";
	public static final String TOPIC_STRING_VAR = "${TopicString}";
	public static final String USER_ID_VAR = "${UserId}";
	
}
