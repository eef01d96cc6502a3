package com.melnevo.service.framework.util;

import com.melnevo.core.rest.MoreMediaTypes;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Builds service responses. */
public class ResponseUtils {

	/** Returns a 200 response with the content, typed by the file name's extension. */
	public static Response getResponseForAsset(String fileName, byte[] content) {
		String extension = String.valueOf(FileSystemUtils.getFileExtension(fileName)).toLowerCase();
		return Response.ok(content,
				MoreMediaTypes.EXTENSIONS.getOrDefault(extension, MediaType.APPLICATION_OCTET_STREAM_TYPE)).build();
	}
}
