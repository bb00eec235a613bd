/*
 * Holds one voice message as public String fields with matching getters and setters. Gson fills it
 * from the server list by field name and SqlTools reads it from cache rows, so renaming a field
 * changes both the JSON key and the column it maps to. send() in ChatActivity builds one locally
 * and then fills in the server's values after upload.
 */
package chat;

/**
 * 语音消息，字段与VoiceInfo表的列一致
 */
public class ChatMsgEntity {

	/**
	 * Server id; stays unset while a message is still being sent.
	 */
	public String id;
	public String device_id;
	/**
	 * Epoch milliseconds as text; send() sets the local clock value, then the server's value
	 * replaces it.
	 */
	public String time;
	public String sender_id;
	public String sender_name;
	public String receiver_id;
	public String receiver_name;
	/**
	 * Local recording path before upload, the server's value afterwards.
	 */
	public String voice_file;
	public String status;
	/**
	 * send() sets "1" on every message recorded in this app.
	 */
	public String sing;
	/**
	 * Whole seconds as text, for example "2" for a 2.5 second recording.
	 */
	public String sec;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public String getVoice_file() {
		return voice_file;
	}

	public void setVoice_file(String voice_file) {
		this.voice_file = voice_file;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSing() {
		return sing;
	}

	public void setSing(String sing) {
		this.sing = sing;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}
}
