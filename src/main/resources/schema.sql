CREATE TABLE IF NOT EXISTS minigame (
    id INT AUTO_INCREMENT PRIMARY KEY,
    title VARCHAR(64) NOT NULL,
    short_desc VARCHAR(255),
    icon_image VARCHAR(64)
);

-- velocity_server_name is the server's name on the proxy.
CREATE TABLE IF NOT EXISTS minigame_server (
    id INT AUTO_INCREMENT PRIMARY KEY,
    minigame_id INT NOT NULL,
    velocity_server_name VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS minigame_session (
    minigame_server_id INT PRIMARY KEY,
    status VARCHAR(16) NOT NULL,
    player_count INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS minigame_request (
    id INT AUTO_INCREMENT PRIMARY KEY,
    minigame_server_id INT NOT NULL,
    player_uuid CHAR(36) NOT NULL,
    player_name VARCHAR(16) NOT NULL,
    status VARCHAR(16) NOT NULL,
    requested_at DATETIME NOT NULL,
    processed_at DATETIME
);
