/*
 * Reads a Group from JSON. It checks the optional parent reference, builds the group from uri,
 * level, name and parent, and then adds description and create date. Any exception during the
 * whole read, not only IOException, is reported as a BAD_REQUEST InternationalizedException.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Group;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class GroupDeserializer extends BaseDeserializer<Group> implements
		JsonFields {

	@Override
	public Group deserialize(JsonParser jsonParser,DeserializationContext deserializationContext) throws IOException {
		JsonNode jsonNode;
		try {
			jsonNode = jsonParser.readValueAsTree();
			String parentUri = extractString(jsonNode, PARENT);
			// The parsed identifier is discarded. The call only lets a malformed parent reference
			// fail, and that failure is caught below.
			if(parentUri!=null)Identifier.parse(parentUri);
			Group group = 
					new Group (extractIdentifier(jsonNode).getUri(),
							extractString(jsonNode, LEVEL),
							extractString(jsonNode, NAME),
							parentUri);
			
			group.setDescription(extractDescription(jsonNode));
			group.setCreateDate(extractString(jsonNode, CREATEDATE));
			
			return group;
		} catch (Exception e) {
			throw new InternationalizedException(e, Message.BAD_REQUEST,
					new Object[] { "Message Body",
							"Incorrect/unrecognized json format." });
		}
	}

	@Override
	protected Attribute extractAttribute(String name,
			JsonNode attributeDetails) throws IOException {
		return null;
	}
}
